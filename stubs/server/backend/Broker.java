package backend;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/*
 * Part of the backend stand-in: the push broker (Moquette, in memory, on a free loopback port)
 * through which the backend tells the app of its orders, as the real backend's broker would.
 */
class Broker {

    private final Server server = new Server();
    final int port;

    Broker() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        server.startServer(config);
    }

    /** The ids of the clients connected now. */
    List<String> clients() {
        List<String> ids = new ArrayList<>();
        for (ClientDescriptor client : server.listConnectedClients()) ids.add(client.getClientID());
        return ids;
    }

    void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "backend");
        Backend.log("pushed to " + topic + ": " + payload);
    }

    void stop() {
        server.stopServer();
    }
}
