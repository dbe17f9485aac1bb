/*
 * Binds a list of Server entries to RecyclerView rows, each showing a name and a switch that
 * mirrors isConnected. A user flip is reported through ServerCheckedChangedListener with the row's
 * adapter position. The owner decides what the flip means and pushes the new state back with
 * setData.
 */
package app.ralrinia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ralrinia.model.Server;
import app.ralrinia.vpn.R;

import java.util.ArrayList;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {

    public interface ServerCheckedChangedListener {
        void onServerChanged(int pos, boolean status);
    }

    private final Context context;
    private ArrayList<Server> servers;
    private final ServerCheckedChangedListener listener;

    public ServerListAdapter(Context context, ArrayList<Server> servers, ServerCheckedChangedListener listener) {
        this.context = context;
        this.servers = servers;
        this.listener = listener;
    }

    /**
     * Keeps the passed list itself rather than a copy and redraws every row. Later edits to that
     * list show only after another notify.
     */
    public void setData(ArrayList<Server> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Server server = servers.get(position);
        holder.tvName.setText(server.ipName);
        // The listener is off while the row is bound, so only the user's flip reaches it.
        holder.switchServer.setOnCheckedChangeListener(null);
        // Rows are recycled, so the switch is reset from the model on every bind.
        holder.switchServer.setChecked(server.isConnected);
        holder.switchServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getAdapterPosition is read at click time rather than captured at bind time, so a
                // row that moved since binding reports where it is now. During a layout change it
                // can be RecyclerView.NO_POSITION.
                listener.onServerChanged(holder.getAdapterPosition(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        SwitchCompat switchServer;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_server_name);
            switchServer = itemView.findViewById(R.id.switch_server);
        }
    }
}
