/*
 * Builds an address from the four fields joined with dots and parses the port. Bad input is
 * refused with a toast. Otherwise DeviceInfo.devices is made to hold one entry for that address
 * and port, and the screen closes.
 */
package app.callback;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import app.util.AppUtils;
import app.util2.ToastUtil;
import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ClientActivity;

/**
 * Manual connect of the debug client screen: the four parts of an IPv4 address and a port. A valid
 * address is added to the found devices (as a LAN search would), so the main screen can connect to
 * it; otherwise the input is refused with a message.
 */
public class ConnectClickListener implements View.OnClickListener {
    public final ClientActivity activity;
    public final EditText et1;
    public final EditText et2;
    public final EditText et3;
    public final EditText et4;
    public final EditText etPort;

    public ConnectClickListener(ClientActivity activity, EditText et1, EditText et2, EditText et3, EditText et4, EditText etPort) {
        this.activity = activity;
        this.et1 = et1;
        this.et2 = et2;
        this.et3 = et3;
        this.et4 = et4;
        this.etPort = etPort;
    }

    @Override
    public void onClick(View v) {
        String ip = et1.getText().toString().trim() + "." + et2.getText().toString().trim() + "."
                + et3.getText().toString().trim() + "." + et4.getText().toString().trim();
        String portText = etPort.getText().toString().trim();
        // Empty, non-digit or longer-than-five-character text becomes 0, which fails the range
        // check. The length limit keeps parseInt from overflowing. Example: "8080" gives 8080,
        // "70000" parses but is rejected above 65535, and "123456" gives 0.
        int port = TextUtils.isEmpty(portText) || !AppUtils.isAllDigits(portText) || portText.length() > 5 ? 0 : Integer.parseInt(portText);
        if (!AppUtils.isValidIpAddress(activity, ip) || port < 1 || port > 65535) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.hint_parse_failure));
            return;
        }
        // An entry with the same ip and port already present just closes the screen, so the list
        // gets no duplicate.
        for (SubCmdDeviceInfo device : DeviceInfo.devices) {
            if (ip.equals(device.getIp()) && device.getPort() == port) {
                activity.finish();
                return;
            }
        }
        SubCmdDeviceInfo device = new SubCmdDeviceInfo(activity.getResources().getString(R.string.app_name), "Android",
                ip, ip + ":" + port, ip, port, 0, 3);
        // The heart time is set to now, as DeviceSearchCallback does for a device the search has
        // just seen.
        device.setHeartTime(System.currentTimeMillis());
        DeviceInfo.devices.add(device);
        activity.finish();
    }
}
