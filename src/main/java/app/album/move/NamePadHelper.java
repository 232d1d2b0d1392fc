/*
 * Right-pads section titles in place with spaces, so every title shorter than i ends up exactly i
 * characters long; titles already i characters or longer are left alone.
 */
package app.album.move;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.album.api.Section;

import kotlin.jvm.internal.Intrinsics;

public final class NamePadHelper {

    public static final NamePadHelper INSTANCE = new NamePadHelper();

    private NamePadHelper() {
    }

    public final void padNames(List sections, int i) {
        Intrinsics.checkNotNullParameter(sections, "arrayListOf");
        // Padding strings are cached by missing length for this call only; for example, with i = 6
        // a 3-character title builds three spaces once, and a later 3-character title reuses them.
        Map<Integer, String> paddingByLength = new LinkedHashMap<>();
        Iterator it = sections.iterator();
        while (it.hasNext()) {
            Section section = (Section) it.next();
            if (section.title.length() < i) {
                int length = i - section.title.length();
                String cached = paddingByLength.get(length);
                if (cached == null) {
                    String padding = "";
                    // Inside this branch length is at least 1, so the loop stops when count
                    // reaches length.
                    if (length >= 0) {
                        int count = 1;
                        while (true) {
                            padding = padding + " ";
                            if (count == length) {
                                break;
                            } else {
                                count++;
                            }
                        }
                    }
                    section.title += padding;
                    paddingByLength.put(length, padding);
                } else {
                    section.title += cached;
                }
            }
        }
    }
}
