/*
 * Message node for a thread tree, linked through public child and sibling fields and carrying
 * subject, title, author, category, a sequence number and a list of reference ids. getName lazily
 * derives a cleaned subject from the raw one by stripping leading reply prefixes, caching it until
 * a link is changed through addChild or removeChild. The static print methods walk the tree depth
 * first, indenting children one level deeper than their parent.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;

public class ThreadMessage implements TreeNode2 {
    private String cleanSubject;
    private String rawSubject;
    private String title;
    private String author;
    /**
     * -1 marks an unset number; isSelected reports true while it remains -1.
     */
    private long sequence = -1;
    private String category;
    private ArrayList<String> references;
    private boolean hasReferences = false;

    public ThreadMessage child;
    public ThreadMessage sibling;

    private void clearCleanSubject() {
        cleanSubject = null;
    }

    /**
     * Splits on single spaces, so "a  b" adds "a", "" and "b"; null or empty input leaves both the
     * list and hasReferences untouched.
     */
    public void addReferences(String refs) {
        if (refs == null || refs.length() == 0) {
            return;
        }

        if (references == null) {
            references = new ArrayList<>();
        }

        hasReferences = true;
        String[] refArray = refs.split(" ");
        for (String ref : refArray) {
            references.add(ref);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    public void setNumberInt(int number) {
        this.sequence = number;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRawSubject(String rawSubject) {
        this.rawSubject = rawSubject;
    }

    @Override
    public TreeNode2 getParent() {
        return new ThreadMessage();
    }

    public String getFolder() {
        return title;
    }

    @Deprecated
    public int getNumberInt() {
        return (int) sequence;
    }

    public long getNumber() {
        return sequence;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns a fresh array, so callers may change it without touching the stored list.
     */
    public String[] getReferences() {
        if (references == null) {
            return new String[0];
        }
        return references.toArray(new String[references.size()]);
    }

    public String getRawSubject() {
        return rawSubject;
    }

    @Override
    public String toString() {
        return this.sequence + " " + this.title + " " + this.rawSubject;
    }

    @Override
    public boolean isSelected() {
        return sequence == -1;
    }

    @Override
    public String[] getTags() {
        return getReferences();
    }

    @Override
    public boolean isEnabled() {
        return hasReferences;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Replaces the child link and drops the cached subject so the next getName recomputes it.
     */
    @Override
    public void removeChild(TreeNode2 node) {
        child = (ThreadMessage) node;
        clearCleanSubject();
    }

    public static void printTree(ThreadMessage threadMessage) {
        printTreeIndented(threadMessage, 0, System.out);
    }

    /**
     * Prints the node, then its child subtree one level deeper, then its sibling at the same
     * level; because siblings recurse too, stack depth grows with the length of a sibling chain.
     */
    public static void printTreeIndented(ThreadMessage threadMessage, int indentLevel, PrintStream out) {
        for (int i = 0; i < indentLevel; i++) {
            out.print("==>");
        }
        out.println(threadMessage.getRawSubject() + "\t" + threadMessage.getCategory() + "\t" + threadMessage.getFolder());
        if (threadMessage.child != null) {
            printTreeIndented(threadMessage.child, indentLevel + 1, out);
        }
        if (threadMessage.sibling != null) {
            printTreeIndented(threadMessage.sibling, indentLevel, out);
        }
    }

    public static void printTreeToStream(ThreadMessage threadMessage, PrintStream out) {
        printTreeIndented(threadMessage, 0, out);
    }

    public static void printTreeIndent(ThreadMessage threadMessage, int indentLevel) {
        printTreeIndented(threadMessage, indentLevel, System.out);
    }

    public void setNumber(long number) {
        this.sequence = number;
    }

    @Override
    public String getName() {
        if (cleanSubject == null) {
            parseSubject();
        }
        return cleanSubject;
    }

    /**
     * Replaces the sibling link, not the child, and drops the cached subject.
     */
    @Override
    public void addChild(TreeNode2 node) {
        sibling = (ThreadMessage) node;
        clearCleanSubject();
    }

    /**
     * Traced on "  Re: Re[2]: hello\n": spaces are skipped to index 2, "Re:" moves start to 5, the
     * next pass skips to 6, "Re[2]:" moves it to 12, then to 13 where 'h' stops the loop; the
     * trailing newline is cut, giving "hello".
     */
    private void parseSubject() {
        String raw = getRawSubject();
        int length = raw.length();
        boolean stop = false;
        int start = 0;
        while (!stop) {
            while (start < length && raw.charAt(start) == ' ') {
                start++;
            }
            // Needs three characters from start, so a lone trailing "Re" is kept; a bracketed
            // count must be digits only and close with ] or ) followed by a colon, otherwise
            // stripping stops.
            if (start < length - 2
                    && (raw.charAt(start) == 'r' || raw.charAt(start) == 'R')
                    && (raw.charAt(start + 1) == 'e' || raw.charAt(start + 1) == 'E')) {
                if (raw.charAt(start + 2) == ':') {
                    start += 3;
                } else if (start < length - 2
                        && (raw.charAt(start + 2) == '[' || raw.charAt(start + 2) == '(')) {
                    int end = start + 3;
                    while (end < length
                            && raw.charAt(end) >= '0' && raw.charAt(end) <= '9') {
                        end++;
                    }
                    if (end < length - 1
                            && (raw.charAt(end) == ']' || raw.charAt(end) == ')')
                            && raw.charAt(end + 1) == ':') {
                        start = end + 2;
                    } else {
                        stop = true;
                    }
                } else {
                    stop = true;
                }
            } else {
                stop = true;
            }

            if ("(no subject)".equals(cleanSubject)) {
                cleanSubject = "";
            }
            int end = raw.length();
            // Only characters below space, such as newlines and tabs, are trimmed from the end;
            // trailing spaces stay.
            while (end > start && raw.charAt(end - 1) < ' ') {
                end--;
            }
            // Keeps the raw string itself when nothing was stripped, avoiding a copy.
            if (start == 0 && end == raw.length()) {
                cleanSubject = raw;
            } else {
                cleanSubject = raw.substring(start, end);
            }
        }
    }

    @Deprecated
    public void legacyNoOp(String a, String b) {}
}
