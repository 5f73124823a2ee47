/*
 * Extends Labeled with one method returning a set of Tag values.
 */
package unnamed;

import java.util.Set;

public interface TagSetProvider extends Labeled {
    Set<Tag> getTags();
}
