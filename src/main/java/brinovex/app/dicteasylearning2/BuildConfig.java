package brinovex.app.dicteasylearning2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
