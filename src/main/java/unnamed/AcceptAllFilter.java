/*
 * An item validator that accepts every candidate, whatever it holds.
 */
package unnamed;

final class AcceptAllFilter implements ItemValidator {

    AcceptAllFilter() {
    }

    @Override
    public boolean accept(Candidate candidate) {
        return true;
    }
}
