/*
 * Keeps the selected ES client type per thread in a ThreadLocal, alongside a shared list of known
 * client ids that a requested type is checked against before being stored.
 */
package com.zenronix.dynamic.es.holder;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/***
 * @Description es客户端数据源持有器
 */
@Slf4j
public class DynamicEsClientHolder {

    private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();
    public static List<String> esClientIds = new ArrayList<>();

    public static void setEsClientType(String esClientType) {
        contextHolder.set(esClientType);
    }

    public static String getEsClientTypeType() {
        return contextHolder.get();
    }

    public static void clearEsClientTypeType() {
        contextHolder.remove();
    }

    public static boolean isContainsEsClientType(String esClientId) {
        return esClientIds.contains(esClientId);
    }

}
