/*
 * Two parallel arrays pair each numeric class id with a display name at the same array index.
 */
package brinovex.app.dicteasylearning2;

public class ClassType {
	public static final int[] typeId = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	public static final String[] typeName = new String[] { "\u0421\u0467", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\ufffd", "\ufffd\u013c\ufffd", "\ufffd\ufffd", "GRE", "GMAT", "\ufffd\u0438\ufffd" };
}
