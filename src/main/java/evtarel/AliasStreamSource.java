/*
 * Key-manager mixin that combines the results of the manager list supplied by getKeyManagers.
 */
package evtarel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.X509KeyManager;

interface AliasStreamSource extends X509KeyManager {
    List getKeyManagers();

    /**
     * Flattens every non-null alias array in list order, keeping duplicates, and returns null
     * rather than an empty array when no alias is found.
     */
    default String[] collectAliases(Function mapper) {
        List<String> aliases = (List<String>) getKeyManagers().stream().map(mapper).filter(Objects::nonNull).flatMap(array -> Arrays.stream((String[]) array)).collect(Collectors.toList());
        return aliases.isEmpty() ? null : (String[]) aliases.toArray(new String[0]);
    }

    /**
     * Returns the first mapped value, in list order, that passes the predicate, or null if none
     * does.
     */
    default Object findFirstMatch(Function mapper, Predicate predicate) {
        return getKeyManagers().stream().map(mapper).filter(predicate).findFirst().orElse(null);
    }
}
