package com.cm.datareportlib;

import com.google.gson.JsonObject;

import java.util.List;

// 批量事件，Gson 序列化后作为 api/v2/records 的请求体
class ReportBatch {
    public JsonObject base;
    public List<JsonObject> events;
}
