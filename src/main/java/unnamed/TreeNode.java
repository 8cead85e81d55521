/*
 * Nodes form a first-child/next-sibling tree over TreeNode2 threadables. hasDescendant searches it
 * depth first, and reverseChildren reverses every sibling list. release tears the tree down while
 * passing child and sibling threadables to each node's threadable.
 */
package unnamed;

/**
 * A node in a tree of threadables. Children are linked through {@code next},
 * starting at {@code head}.
 */
class TreeNode {
    TreeNode2 threadable;
    TreeNode previous;
    TreeNode next;
    TreeNode head;

    boolean hasDescendant(TreeNode node) {
        for (TreeNode child = this.head; child != null; child = child.next) {
            if (child == node || child.hasDescendant(node)) return true;
        }
        return false;
    }
    
    /**
     * Reverses the next links in place, so head A→B→C becomes C→B→A, then recurses into each
     * child; previous links are not changed.
     */
    void reverseChildren() {
        TreeNode child = this.head;
        if (child != null) {
            TreeNode next = child.next;
            TreeNode fake = null;
            while (child != null) {
                child.next = fake;
                fake  = child;
                child = next;
                next  = (next == null ? null : next.next);
            }
            
            this.head = fake;
            child = this.head;
            while (child != null) {
                child.reverseChildren();
                child = child.next;
            }
        }
    }

    void release() {
        // A node with a previous link must carry a threadable, or release throws.
        if (this.previous != null && this.threadable == null) {
            throw new RuntimeException(
                MiscUtil.newBuilder("no threadable in ").append(this.toString()).toString()
            );
        }

        this.previous = null;
        if (this.threadable != null) {
            TreeNode head = this.head;
            // The head's threadable is read before head.release() clears it; the same order
            // applies to next below.
            this.threadable.removeChild( (head == null ? null : head.threadable) );
        }

        if (this.head != null) {
            this.head.release();
            this.head = null;
        }

        if (this.threadable != null) {
            TreeNode next = this.next;
            this.threadable.addChild( next == null ? null : next.threadable );
        }

        if (this.next != null) {
            this.next.release();
            this.next = null;
        }
        this.threadable = null;
    }
}
