package ph.valvato.droidext;

/**
 * Droid-extension base resource file.
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200bb;
	}
	public static final class string {
	    public static final int ok = 0x7f070035;
	    public static final int no = 0x7f070037;
	    public static final int yes = 0x7f070036;
	    public static final int cancel = 0x7f070038;
	}
}
