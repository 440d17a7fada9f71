/*
 * Flat message holder. Lombok's @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package com.dalterio.module.online.model;

import lombok.Data;

/**
 * 长连接消息：{"sender":"","type":0,"receiver":"","data":{"dtype":1,"data":""}}
 */
@Data
public class OnlineMessage {
    private String sender;
    private String type;
    private String receiver;
    private String dataType;
    private String data;
}
