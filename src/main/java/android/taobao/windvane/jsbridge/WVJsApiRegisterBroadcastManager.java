package android.taobao.windvane.jsbridge;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.taobao.windvane.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Register a list of receiver to deal with some of WV api registeration.
 * 
 * <p>This receiver will be called when the api registered or unregistered, and you can do
 * some work of your own under this situation.</p>
 * <p>1). When register, this receiver will receive such a intent:
 * <br/>if (intent.getAction().equals(WVJsApiRegisterBroadcastManager.ACTION)                         
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&& intent.getStingExtra(WVJsApiRegisterBroadcastManager.TODO).equals(WVJsApiRegisterBroadcastManager.REGISTER)) 
 * <br/>//do something when api register publish
 * </p>
 * <p>2). When unregister, this receivcer will receive such a intent:
 * <br/>if (intent.getAction().equals(WVJsApiRegisterBroadcastManager.ACTION)
 * <br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&& intent.getStingExtra(WVJsApiRegisterBroadcastManager.TODO).equals(WVJsApiRegisterBroadcastManager.UNREGISTER))
 * <br/>//do something when api unregister publish
 * </p>
 * 
 *
 */
public class WVJsApiRegisterBroadcastManager {
    /**
     * The action broadcast to make some work when the other receiver in
     * WindVane receive a broadcast with the same action.
     */
    public static final String ACTION = "com.taobao.intent.action.WINDVANE_ACTION";
    /**
     * The api of windvane register message.
     */
    public static final String REGISTER = "register";
    /**
     * The api of windvand unregister message.
     */
    public static final String UNREGISTER = "unregister";
    /**
     * TODO refer to what job the receiver to do when it received the broadcast.
     */
    public static final String TODO = "todo";
    
    private final List<BroadcastReceiver> mPriorityAppStateReceiver = new ArrayList<BroadcastReceiver>();
    public WVJsApiRegisterBroadcastManager() {
        PackageManager pm = GlobalConfig.context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(GlobalConfig.context.getPackageName());
        intent.setAction(WVJsApiRegisterBroadcastManager.ACTION);
        List<ResolveInfo> result = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (result.size() > 0) {
            for(ResolveInfo res:result) {
                try {
                    Class<?> receiverClass = Class.forName(res.activityInfo.name);
                    mPriorityAppStateReceiver.add((BroadcastReceiver) receiverClass.newInstance());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * When a new api registered, notify all the receiver to deal with the event.
     */
    public void notifyWVApiRegister(){
        Intent intent = new Intent();
        intent.setAction(WVJsApiRegisterBroadcastManager.ACTION);
        intent.putExtra(TODO, REGISTER);
        for(BroadcastReceiver receiver:mPriorityAppStateReceiver){
            receiver.onReceive(GlobalConfig.context, intent);
        }
    }
    
    /**
     * When a api unregisted, notify all the receiver to deal with the event.
     */
    public void notifyWVApiunRegister(){
        Intent intent = new Intent();
        intent.setAction(WVJsApiRegisterBroadcastManager.ACTION);
        intent.putExtra(TODO, UNREGISTER);
        for(BroadcastReceiver receiver:mPriorityAppStateReceiver){
            receiver.onReceive(GlobalConfig.context, intent);
        }
    }
    
    
}
