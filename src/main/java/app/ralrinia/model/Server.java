/*
 * Plain mutable record of one server; isConnected drives its row's switch.
 */
package app.ralrinia.model;

public class Server {

    public String ip, bundleName, ipName, note, typeTxt, priority, config, sslIP;
    public int type, network, connectType;
    public boolean isConnected;
}
