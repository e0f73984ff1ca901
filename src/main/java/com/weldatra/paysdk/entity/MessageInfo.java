package com.weldatra.paysdk.entity;

/**
 * Target type of the message-list reply (Gson, from return_msg). No member of it is read anywhere,
 * so Gson fills nothing here.
 */
public class MessageInfo {
}
