/*
 * Holds custom permission names, each built from the app package, as string constants for code.
 */
package in.tordelia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.tordelia.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "in.tordelia.permission.MAPS_RECEIVE";
    }
}
