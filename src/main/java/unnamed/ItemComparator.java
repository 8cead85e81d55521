/*
 * Orders PathNode objects by ascending getBitCount. For example, counts 3 and 7 compare as -4,
 * which puts the first node ahead.
 */
package unnamed;

import java.util.Comparator;

class ItemComparator implements Comparator<PathNode> {

	final ItemSource owner;
	
	ItemComparator(ItemSource object) {
		super();
		owner = object;
	}

	@Override
	public int compare(PathNode object1, PathNode object2) {

	       return object1.getBitCount() - object2.getBitCount();
	        
	    }
	
}
