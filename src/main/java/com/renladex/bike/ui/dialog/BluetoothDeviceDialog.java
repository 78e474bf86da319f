/*
 * Shows Bluetooth devices in a dialog as a sorted list, or shows an animated "finding" text while
 * no list was passed in. showDialog puts the devices in the arguments, shows the fragment and only
 * then sets both listeners. onCreateView binds the views, builds the adapter, hands it the connect
 * listener and either adds the devices or starts the animation. animRunnable and count make up the
 * shared animation state. addDevices and onDismiss stop the animation through hideFinding.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.ui.adapter.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备对话框
 */
public class BluetoothDeviceDialog extends OnDismissDialogFragment {

    /**
     * Number of ticks that append a dot before the text resets.
     */
    private final static int MAXCOUT = 3;

    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.tv_finding)
    TextView tvFinding;
    private BluetoothAdapter adapter;
    /**
     * Ticks since the last reset of the finding text.
     */
    private int count = 0;
    private BluetoothAdapter.ConnetClickListener connectListener;

    public static BluetoothDeviceDialog showDialog(FragmentManager fragmentManager,
                                                   ArrayList<LLBluetoothDevice> devices,
                                                   BluetoothAdapter.ConnetClickListener connectListener,
                                                   DialogInterface.OnDismissListener dismissListener) {
        BluetoothDeviceDialog deviceDialog = new BluetoothDeviceDialog();
        Bundle data = new Bundle();
        data.putParcelableArrayList("devices", devices);
        deviceDialog.setArguments(data);
        // The show transaction is committed asynchronously, so onCreateView normally runs after
        // the two listeners below have been set.
        deviceDialog.show(fragmentManager, null);
        deviceDialog.setConnectListener(connectListener);
        deviceDialog.setOnDismissListener(dismissListener);
        return deviceDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the dialog is created, so the frameless dimmed style applies.
        setStyle(STYLE_NO_FRAME, R.style.DialogDim80Percent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.dialog_bluetooth_device, container, false);
        ButterKnife.bind(this, baseView);
        rvDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BluetoothAdapter(getActivity());
        rvDevice.setAdapter(adapter);
        adapter.setConnetClickListener(connectListener);
        // A null list, meaning no "devices" key, counts as "still searching". An empty list
        // instead shows an empty RecyclerView.
        ArrayList<LLBluetoothDevice> devices = getArguments().getParcelableArrayList("devices");
        if (devices != null) {
            addDevices(devices);
        } else {
            showFinding();
        }
        return baseView;
    }

    public void setConnectListener(BluetoothAdapter.ConnetClickListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Requires onCreateView to have run first, since adapter is created there. The items are
     * added, then re-sorted, and the animation is stopped.
     */
    public void addDevices(List<LLBluetoothDevice> devices) {
        adapter.addItems(devices);
        adapter.sort();
        hideFinding();
    }

    private void showFinding() {
        // Starts a loop that reposts itself every 500 ms until removeCallbacks in hideFinding.
        tvFinding.post(animRunnable);
        tvFinding.setVisibility(View.VISIBLE);
        rvDevice.setVisibility(View.GONE);
    }

    private void hideFinding() {
        tvFinding.setVisibility(View.GONE);
        rvDevice.setVisibility(View.VISIBLE);
        tvFinding.removeCallbacks(animRunnable);
    }

    public List<LLBluetoothDevice> getDevices() {
        return adapter.getItems();
    }


    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }

    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: ticks with count 0, 1 and 2 each append a dot. At count 3 the text resets and
            // count becomes 1. After that, each cycle appends two dots before the next reset.
            if (count < MAXCOUT) {
                tvFinding.setText(new StringBuffer(tvFinding.getText()).append("."));
            } else {
                count = 0;
                tvFinding.setText(R.string.finding_bluetooth);
            }
            count++;
            tvFinding.postDelayed(this, 500);
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the self-reposting animation so it does not keep running after dismissal.
        hideFinding();
    }
}
