/*
 * Network-name lists that set ad source priority; AdLoader applies admobNetworks. The lists from
 * Arrays.asList are fixed-size, so add or remove throws.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import java.util.Arrays;
import java.util.List;

public class AdNetworkConfig {

    public static final List<String> priorityNetworks = Arrays.asList(
            AdSource.AdType.Facebook.typeName,
            AdSource.AdType.Admob.typeName
    );

    public static final List<String> admobNetworks = Arrays.asList(AdSource.AdType.Admob
            .typeName);

    public static final String admobNetworkId = AdSource.AdType.Admob.typeName;
}
