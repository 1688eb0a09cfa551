/*
 * Modal dialog that starts downloading the host's plugin as soon as it is created and shows
 * percentage progress. Download callbacks post messages to a Handler rather than touching views
 * directly. In that Handler, -1 dismisses the dialog and shows an error toast, 0 dismisses it and
 * opens the host's control page through MainActivity, and 1 updates the bar and the percent text.
 */
package com.lorletec.gamepad.app.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletec.gamepad.app.MainActivity;
import com.lorletec.gamepad.app.PluginManager;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.util.DownloadListener;
import com.lorletec.tv.sdk.core.data.Host;

public class DownloadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView percentView;
    private MainActivity mainActivity;
    private Host host;
    /**
     * Sets the activity and host that download() and the success message use; the Context-only
     * constructor leaves both null.
     */
    public DownloadProgressDialog(MainActivity activity, Host host) {
        this(activity);
        mainActivity =activity;
        this.host = host;

    }

    public DownloadProgressDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentView = (TextView) findViewById(R.id.percent);
        // Neither Back nor an outside touch cancels it, so it closes only through the success or
        // error message.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        download();
    }
    /**
     * Created without a Looper argument, so the Handler binds to the looper of the thread that
     * constructs the dialog, and messages from the download run there.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:{
                    if(isShowing()){
                        dismiss();
                    }
                    Toast.makeText(getContext(),"下载出现异常",Toast.LENGTH_SHORT).show();

                }
                break;
                case 0:{

                    if(isShowing()){
                        dismiss();
                    }
                    mainActivity.toControllPage(host,0);
                }
                break;
                case 1:{
                    Bundle bundle = msg.getData();
                    int progress = bundle.getInt("progress");
                    progressBar.setProgress(progress);
                    percentView.setText(progress+"%");
                }
            }
        }
    };
    private void download(){
        PluginManager.downloadPlugin(host, new DownloadListener() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int totalSize, int currentSize) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                // Multiplying by 1f makes the division floating point: 300 of 1200 gives 0.25,
                // times 100 is 25; integer division would give 0 until completion.
                bundle.putInt("progress", (int) ((currentSize/(totalSize*1f))*100));
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(-1);
            }
        });
    }
}
