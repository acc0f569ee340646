package dalriza.sansula.pianist.kalimba;

/** Acts as a container for the app's <manifest> attributes and elements. */
public final class Manifest {
	
	// CLASS: permission ------------------------------------------------
	
	/** Provides the permissions required by the <manifest> element. */
	public static final class permission {
		/** Permission to allow this app to receive push notifications. */
		public static final String C2D_MESSAGE = "dalriza.sansula.pianist.kalimba.permission.C2D_MESSAGE";
	}
}
