/*
 * Parses a comma-separated list of entries into a map from SKU to a consumption type, then answers
 * lookups on that map. Each entry is split on '=': its first field becomes the key and its third
 * field is parsed as an integer. An entry with an empty key is skipped.
 */
package syronor.execreate.lphalcia.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyronorInventory {
	//消費アイテムで無い場合の値
	private static final int NOT_CONSUMABLE = 0;
	private static final String TAG = "SyronorInventory";

	//SKUをキーに消費タイプを保持するtable
	//サーバーから受け取ったアイテム一覧を格納
	private Map<String, Integer> mInventory = new HashMap<String, Integer>();

	public SyronorInventory(String SyronorMarket) {
		String[] items = SyronorMarket.split(",");

	// An empty input, or one whose first entry contains ERR, leaves the map empty, which isEmpty
	// then reports.
	if(items.length <= 0 || items[0].equals("") || items[0].contains("ERR")) {
			return ;
		}

		for(String s : items) {
			String[] item = s.split("=");
			if(item.length <= 0 || item[0].equals("")) {
				continue;
			}
			mInventory.put(item[0], Integer.parseInt(item[2]));
		}
	}

	public boolean isEmpty() {
		return this.mInventory.size() == 0;
	}

	public boolean exists(String SKU) {
		return mInventory.containsKey(SKU);
	}

	public boolean isConsumable(String SKU) {
		return mInventory.get(SKU) != NOT_CONSUMABLE;
	}

	/**
	 * Returns each SKU whose type is nonzero, in HashMap order; for example, "a=x=0,b=y=2" gives
	 * just b.
	 */
	public String[] getConsumableItems() {
		ArrayList<String> items = new ArrayList<String>();
		for(Map.Entry<String, Integer> item: mInventory.entrySet()) {
			if(item.getValue() != NOT_CONSUMABLE) {
				items.add(item.getKey());
			}
		}
		return items.toArray(new String[0]);
	}
}
