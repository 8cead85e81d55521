package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the names of the apps installed on the device to the server (RestrictProcess), so that it
 * can tell which ones are restricted. The listener gets status 0 on a reply and 1 without one.
 */
public class RestrictProcessRequest extends ServiceApiRequest {

    public static class Request {
        @FieldIndex(index = 0)
        public String username;
        @FieldIndex(index = 1)
        public int companyId;
        @FieldIndex(index = 2)
        public List<String> packageNames;
    }

    public RestrictProcessRequest(ApiResponseCallback listener) {
        super(listener);
    }

    public void requestProcessList(Context context, User user) {
        Request request = new Request();
        request.username = user.username;
        if (user.operatorInfo != null) {
            request.companyId = user.operatorInfo.id;
        }
        request.packageNames = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            request.packageNames.add(app.packageName);
        }
        startTask(request, 1);
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.RESTRICT_PROCESS;
    }

    @Override
    public void onResponse(byte[] data) {
        listener.onResult(data == null ? 1 : 0, data);
    }
}
