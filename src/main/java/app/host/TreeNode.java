/*
 * Recursive key/value node whose children have the same bounded node type.
 */
package app.host;

import java.util.List;

public interface TreeNode<T extends TreeNode> {
    String getKey();

    String getValue();

    List<T> getChildren();
}
