package jp.syronor.activation;

/**
 * One error of an activation: its code, name, the text shown (info) and whether the text is shown.
 */
public class ActivationError {
	public int code;
	public String name;
	public String info;
	public boolean visible;

	public ActivationError Builder(){
		return this;
	}

	public ActivationError setCode(int code){
		this.code = code;
		return this;
	}

	public ActivationError setName(String name){
		this.name = name;
		return this;
	}

	public ActivationError setInfo(String info){
		this.info = info;
		return this;
	}

	public ActivationError setVisible(boolean visible){
		this.visible = visible;
		return this;
	}
}
