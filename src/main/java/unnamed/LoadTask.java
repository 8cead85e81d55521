/*
 * Defines an API request bound to the LOAD_APP endpoint and a ViewModel that exposes its response
 * as LiveData. LoadViewModel.load sends a LoadRequest through a new LoadTask with the ViewModel
 * itself as callback, and onResult publishes the LoadResponse into the LiveData returned by that
 * call. Fields of the request and response are ordered by their FieldIndex positions.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LoadTask extends ApiRequest<LoadTask.LoadRequest, LoadTask.LoadResponse> {

    public LoadTask(ResultCallback<LoadResponse> callback) {
        super(callback);
    }


    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.LOAD_APP;
    }

    public static class LoadViewModel extends ViewModel implements ResultCallback<LoadResponse>{
        public MutableLiveData<LoadResponse> result;
        public MutableLiveData<LoadResponse> load(LoadRequest request){
            // Each call replaces result, so a response is published only to the LiveData of the
            // latest load.
            result = new MutableLiveData<>();
            new LoadTask(this).send(request, 2);
            return result;
        }

        @Override
        public void onResult(int requestId, LoadResponse data) {
            // setValue is LiveData's main-thread setter.
            result.setValue(data);
        }

        @Override
        public void onFailed(int requestId, Throwable error) {

        }

        @Override
        public void onCompleted(int requestId) {

        }
    }

    public static class LoadRequest{
        @FieldIndex(index = 0)
        public int code;
        @FieldIndex(index = 1)
        public long timestamp;
        @FieldIndex(index = 2)
        public String text;
        @FieldIndex(index = 3)
        public float distance;

        @FieldIndex(index = 4)
        public float speed = -1;

        @FieldIndex(index = 5)
        public boolean enabled = false;
        @FieldIndex(index = 6)
        public String label;
    }
    public static class LoadResponse{
        @FieldIndex(index = 0)
        public int code;
        @FieldIndex(index = 1)
        public long timestamp;
    }
}
