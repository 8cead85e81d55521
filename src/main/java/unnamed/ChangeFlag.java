/*
 * Bit flags packed in an int: each numbered constant owns mask 1 << index, and addFlag, clearFlag
 * and hasFlag set, clear or test that bit.
 */
package unnamed;

public enum ChangeFlag {

	NONE,
	
	INDEX(0),

	/** 1. */
	JOIN(1),

	/** 2. */
	LEAVE(2),

	/** 3. */
	KEEP(3),

	/** 4. */
	ADD(4),

	/** 5. */
	REMOVE(5),

	/** 6. */
	OUT(6),

	/** 7. */
	IN(7),
	
	CANCEL(9),
	
	JOINING(10),
	
	JOINED(11),
	
	LEAVING(12),
	
	LEAVED(13),

	KEEPING(14),
	
	KEPT(15),

	ADDING(16),

	ADDED(17),
	
	REMOVING(18),
	
	REMOVED(19),



	NOT_EXIST(20),


	/** 24. */
	NOTIFICATION(24),

	;

    private int bitIndex = 0;
    
    private int mask = 0;

    public int getMask() {
    	return mask;
    }
    
    public boolean hasFlag(int bits) {
    	return BitFlags.isSet(bits, mask);
    }
    
    /**
     * Example with LEAVE, mask 4: clearFlag(5) gives 1 and addFlag(1) gives 5. NONE's mask 0
     * leaves bits unchanged in both.
     */
    public int clearFlag(int bits) {
    	return  bits & (~mask);
    }
    
    public int addFlag(int bits) {
    	return  bits | mask;
    }
    
    private ChangeFlag() {
        this.bitIndex = 0;
        this.mask = 0;
    }
    
    private ChangeFlag(int bitIndex) {
        this.bitIndex = bitIndex;
        this.mask = 1 << bitIndex;
    }
	
}
