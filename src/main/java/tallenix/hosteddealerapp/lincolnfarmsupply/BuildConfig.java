package tallenix.hosteddealerapp.lincolnfarmsupply;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
