/*
 * Declares an ApplicationListener type with only a public no-argument constructor.
 */
package Venus.manager;

import com.apple.eawt.ApplicationListener;

public class AppleNETGuard implements ApplicationListener {
    public AppleNETGuard() {
    }
}
