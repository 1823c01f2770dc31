/*
 * Timer task that sends a heartbeat to each online device and prunes devices that have gone
 * silent. It scans a copy of DeviceInfo.onlineDevices, skipping null entries, pc platforms and
 * devices named unknown. A device whose last heartbeat time is over ten seconds old is dropped,
 * along with its matching entry in DeviceInfo.historyDevices. The rest are sent "heart" through
 * the main activity. Any exception is caught and printed, so it does not escape into the Timer
 * thread.
 */
package app.callback;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

import config.DeviceInfo;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

public class HeartbeatTimerTask extends TimerTask {
    
    public final MainActivity activity;
    
    public HeartbeatTimerTask(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            // Works on a copy and keeps only its survivors in the shared list at the end (that
            // list object is also DeviceInfo.devices), so it is not edited during the loop.
            ArrayList<SubCmdDeviceInfo> onlineDevices = new ArrayList<>(DeviceInfo.onlineDevices);
            Iterator<SubCmdDeviceInfo> onlineIterator = onlineDevices.iterator();
            
            while (onlineIterator.hasNext()) {
                SubCmdDeviceInfo onlineDevice = onlineIterator.next();
                // Skipped devices are neither pinged nor timed out, so this task keeps them in the
                // online list. A null platform or name throws, and the catch then ends the whole
                // pass.
                if (onlineDevice == null
                        || onlineDevice.getPlatform().equals("pc")
                        || onlineDevice.getDeviceName().equals("unknown")) {
                    continue;
                }
                
                // 从在线列表中移除超时的设备
                long elapsed = System.currentTimeMillis() - onlineDevice.getHeartTime();
                // Strictly more than 10,000 ms: a device last heard 10,000 ms ago is still pinged,
                // while at 10,001 ms it is removed.
                if (elapsed > 10 * 1000) {
                    onlineIterator.remove();
                    
                    // 同时处理历史列表中的设备
                    ArrayList<SubCmdDeviceInfo> historyCopy = new ArrayList<>(DeviceInfo.historyDevices);
                    for (SubCmdDeviceInfo historyDevice : historyCopy) {
                        if (historyDevice.getDeviceName().equals(onlineDevice.getDeviceName())
                                && historyDevice.getDeviceId().equals(onlineDevice.getDeviceId())) {
                            // Removing from the list being looped over is tolerated here only
                            // because the loop breaks straight afterwards.
                            historyCopy.remove(historyDevice);
                            break;
                        }
                    }
                    DeviceInfo.historyDevices = historyCopy;
                    continue;
                }
                // 发送心跳
                activity.connectAndSend(onlineDevice, "heart", false);
            }
            // retainAll keeps only devices still in the copy. The removals take effect, and any
            // device added to the shared list during this pass is dropped too, because the copy
            // lacks it.
            DeviceInfo.onlineDevices.retainAll(onlineDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
