/*
 * Backs a list view with its own list of Host entries. clear and clearAndadd replace the contents
 * and notify the view, and getView fills recycled rows through a ViewHolder.
 */
package com.lorletec.gamepad.app.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;
import com.lorletec.tv.sdk.core.data.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the scanned hosts: game name and ip:port. The hosts are copied into the adapter's own
 * list, because the scan thread changes PadManager's list at any time.
 */
public class HostAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Host> hosts = new ArrayList<>();

    public HostAdapter(Context context, List<Host> hosts) {
        mInflater = LayoutInflater.from(context);
        // Copies the given entries, so later changes to the caller's list show up only after
        // clearAndadd.
        this.hosts.addAll(hosts);
    }

    public void clear() {
        hosts.clear();
        notifyDataSetChanged();
    }

    public void clearAndadd(List<Host> list) {
        hosts.clear();
        // The list is cleared and refilled before a single notifyDataSetChanged, so the view is
        // told once, after the list is complete.
        hosts.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hosts.size();
    }

    @Override
    public Host getItem(int position) {
        return hosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id does not follow its host when clearAndadd reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with attachToRoot false because the list adds the row itself.
            // The holder kept in the tag spares the findViewById calls on each reuse.
            convertView = mInflater.inflate(R.layout.item_host, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.host_name);
            holder.ip = (TextView) convertView.findViewById(R.id.host_ip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Host host = hosts.get(position);
        holder.name.setText(host.appName);
        holder.ip.setText(host.ip_port);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView ip;
    }
}
