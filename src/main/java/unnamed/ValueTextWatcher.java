package unnamed;

/**
 * The bit-status field watcher of BitStatusFragment: {@link BitStatusTextWatcher}.
 */
class ValueTextWatcher extends BitStatusTextWatcher {

    ValueTextWatcher(BitStatusFragment fragment) {
        super(fragment);
    }
}
