/*
 * Holds one shared string constant that other classes read statically.
 */
package dalriza.sansula.pianist.kalimba;

public class Global {
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
