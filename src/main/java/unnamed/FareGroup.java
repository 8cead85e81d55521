/*
 * Pairs an index with a list of route segments, tagged as field positions 0 and 1.
 */
package unnamed;

import java.util.List;

public class FareGroup {
   @FieldIndex(index = 0)
   public int index;
   @FieldIndex(index = 1)
   public List<RouteSegment> routes;

   public FareGroup(int index, List<RouteSegment> routes) {
      this.index = index;
      this.routes = routes;
   }
}
