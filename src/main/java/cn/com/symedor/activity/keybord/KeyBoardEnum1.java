/*
 * Enumerates the keys of a numeric password keypad, pairing each key with an ActionEnum that tells
 * a key handler what to do and a string payload. Digit keys carry their digit as text; the other
 * keys carry a fixed label instead of input.
 */
package cn.com.symedor.activity.keybord;

/**
 * 数字密码键盘的按键。
 */
public enum KeyBoardEnum1 {
	zero(ActionEnum.add, "0"),
	one(ActionEnum.add, "1"),
	two(ActionEnum.add, "2"),
	three(ActionEnum.add, "3"),
	four(ActionEnum.add, "4"),
	five(ActionEnum.add, "5"),
	sex(ActionEnum.add, "6"),
	seven(ActionEnum.add, "7"),
	eight(ActionEnum.add, "8"),
	nine(ActionEnum.add, "9"),
	del(ActionEnum.delete, "del"),
	longdel(ActionEnum.longClick, "longclick"),
	confim(ActionEnum.confim, "confim"),
	abc(ActionEnum.abc, "abc");

	public enum ActionEnum {
		add, delete, longClick, confim, abc
	}

	/**
	 * For add keys, value is the character to append; for every other action it is only a label
	 * and not meant as input text.
	 */
	private ActionEnum type;
	private String value;

	private KeyBoardEnum1(ActionEnum type, String value) {
		this.type = type;
		this.value = value;
	}

	public ActionEnum getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
