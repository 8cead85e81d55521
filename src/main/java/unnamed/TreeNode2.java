/*
 * Tree node contract: adding and removing children, a parent link, and title, name, tags, enabled
 * and selected state.
 */
package unnamed;

public interface TreeNode2 {
    void addChild(TreeNode2 treeNode);

    String getTitle();

    String[] getTags();

    TreeNode2 getParent();

    boolean isEnabled();

    void removeChild(TreeNode2 treeNode);

    String getName();

    boolean isSelected();
}
