/*
 * Holds request parameters in insertion order, which is kept when the network layer encodes them
 * as "k=v&..." strings. The builder collects entries, and create lets a NetProtocol add its fields
 * and then sign the map.
 */
package com.zenvono.lib.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsMap extends LinkedHashMap<String, Object> {

    public static Builder builder(NetProtocol protocol) {
        return new Builder(protocol);
    }

    public static class Builder {

        private ParamsMap map;
        private NetProtocol protocol;

        public Builder(NetProtocol protocol) {
            this.map = new ParamsMap();
            this.protocol = protocol;
        }

        public Builder put(String key, Object object) {
            map.put(key, object);
            return this;
        }

        public Builder putAll(Map<String, ?> m) {
            map.putAll(m);
            return this;
        }

        public ParamsMap create() {
            // create runs before sign, so the signature can cover the added fields; calling create
            // twice applies the protocol again to the same map.
            protocol.create(map);
            protocol.sign(map);
            return map;
        }
    }
}
