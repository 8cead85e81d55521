/*
 * Displays and edits the app's server connection settings on a debug screen. It fills the fields
 * from AppPreferences along with the package name and fixed FTP display values. When the user
 * presses back, it writes the edited TCP host, port and HTTP host back as a new ServerAddress.
 * Setting up the views also parses a built-in byte frame as a TcpPacket and sends the packet and
 * its relogin model to LogUtils. The MainActivity captured in onPreViewReady is what onBackPressed
 * uses to navigate.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

public class DebugIpFragment extends BaseFragment implements BackPressHandler {
    private ExtendedTextView httpEdit, tcpEdit, portEdit;
    private MainActivity mainActivity;

    public static DebugIpFragment newInstance() {
        DebugIpFragment fragment = new DebugIpFragment();
        // The fragment's arguments carry only the title string and layout resource ids, built by
        // the base-class helper.
        fragment.setArguments(createArgumentsWithTitle(R.string.setting_title, R.layout.zdebug_setting_ip_fragment));
        return fragment;
    }

    @Override
    public void onPreViewReady(View v) {
        // The cast assumes the host activity is a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View v) {
        ExtendedTextView packageName = v.findViewById(R.id.package_name);
        packageName.setText(getActivity().getPackageName());

        httpEdit = v.findViewById(R.id.http_edt);
        httpEdit.setText(AppPreferences.getServerHost());

        tcpEdit = v.findViewById(R.id.tcp_edt);
        tcpEdit.setText(AppPreferences.getServerConfig().getHost());

        portEdit = v.findViewById(R.id.port_edt);
        // The stored port is an int, so it is converted to text for the field and parsed back with
        // parseIntSafe on exit.
        portEdit.setText(String.valueOf(AppPreferences.getServerConfig().getPort()));

        ExtendedTextView domain = v.findViewById(R.id.zdebug_domain_admin);
        domain.setValue(AppPreferences.getServerAddress());

        ExtendedTextView ftp_id = v.findViewById(R.id.zdebug_ftp_id);
        ftp_id.setValue("ftp.example");

        ExtendedTextView ftp_port = v.findViewById(R.id.zdebug_ftp_port);
        ftp_port.setValue("21");

        ExtendedTextView ftp_username = v.findViewById(R.id.zdebug_ftp_username);
        ftp_username.setValue("ftp_user");

        ExtendedTextView ftp_password = v.findViewById(R.id.zdebug_ftp_password);
        ftp_password.setValue("<FTP_PASSWORD>");

        // A fixed sample frame, fed through the real TcpPacket parser so the decoded result shows
        // up in the log file.
        byte[] bytes = new byte[]{36, 68, 65, 84, 65, 89, 30, 69, 24, 124, 107, 20, 94, 0, 0, 0, 0, -118, 10, -10, 0, 0, 0, 46, 1, 54, 85, 103, 3, 22, 83, 118, 114, 28, 83, 86, 97, 14, 74, 110, 40, 112, 51, 71, 61, 15, 81, 103, 44, 54, 126, 114, 12, 114, 113, 43, 23, 116, 112, 90, 55, 2, 87, 83, 22, 28, 78, 87, 17, 28, 108, 121, 31, 7, 79, 89, 49, 29, 64, 80, 29, 16, 111, 53, 19, 49, 89, 113, 26, 44, 108, 38, 40, 53, 51, 85, 12, 118, 125, 77, 22, 42, 126, 104, 53, 7, 47, 44, 63, 0, 123, 90, 35, 13, 118, 116, 48, 29, 76, 122, 106, 16, 96, 84, 40, 15, 85, 122, 46, 35, 40, 44, 35, 49, 78, 104, 8, 11, 33, 71, 12, 46, 80, 30, -55, 68, 59, 125, 33, 127, 97, 32, 32, 127, 105, 124, 121, 39, 116, 116, 40, 39, 59, 104, 42, 120, 58, 113, 53, 123, 56, 35, 41, 51, 104, 35, 32, 38, 96, 114, 42, 127, 89, 97, 24, 30, 118, -74, 24, 30, 89, 69, 24, 30, 89, 69, 24, 30, 89, 69, 24, 30, 59, 125, 33, 127, 97, 32, 32, 127, 105, 124, 121, 39, 116, 116, 40, 39, 59, 104, 42, 120, 58, 113, 53, 123, 56, 35, 41, 51, 104, 35, 32, 38, 96, 114, 42, 127, 89, 97, 29, 30, 89, 70, -21, 43, 61, 63, 115, 109, 114, 11, 105, 85, 56, 17, 90, 49, 41, 29, 45, 44, 107, 118, 84, 70, 8, 52, 73, -50};
        TcpPacket packet2 = new TcpPacket();

        // Every exception is caught and printed, so a parse failure or a non-relogin message never
        // stops the screen from opening.
        try {
            packet2.read(bytes);
            LogUtils.logDetailed(packet2);
            // The cast requires the parsed message to be a ReloginPacket; otherwise the catch
            // below handles the ClassCastException.
            ReloginPacket reloginPacket = (ReloginPacket) packet2.getMessage();
            LogUtils.logDetailed(reloginPacket.toReloginModel());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The settings are saved before the fragment switch, and all three values are trimmed first.
     */
    @Override
    public void onBackPressed() {
        // The edited address is what the next connection and login use.
        AppPreferences.setServerConfig(new ServerAddress(tcpEdit.getText().toString().trim(),
                AppUtils.parseIntSafe(portEdit.getText().toString().trim()), httpEdit.getText().toString().trim()));
        // Back goes explicitly to DebugFragment rather than through the default back stack.
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }
}
