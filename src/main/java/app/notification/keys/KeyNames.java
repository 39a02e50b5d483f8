/*
 * Holds a shared table of eight names, each produced by StringDecoder when the interface is
 * initialized.
 */
package app.notification.keys;

import strings.StringDecoder;

public interface KeyNames {

    String[] keys = new String[]{
            StringDecoder.decode(3009),
            StringDecoder.decode(3010),
            StringDecoder.decode(3011),
            StringDecoder.decode(3012),
            StringDecoder.decode(3013),
            StringDecoder.decode(3014),
            StringDecoder.decode(3015),
            StringDecoder.decode(3016)
    };
}
