package com.rennotec.util

/**
 * The strings are the values sent, not the enum names. Changing one changes what is broadcast.
 */
enum class ActionType(val value: String) {

    ACTION("action"),
    CALL("call"),
    TEXT("text"),

    BLOCK_CALLER("blockCaller"),
    UNBLOCK_CALLER("unblockCaller"),

    CREATE_CONTACT("createContact"),
    ADD_NUMBER("addNumber"),

    UNREAD("unread"),
    READ("read"),
    DELETE("delete");

}
