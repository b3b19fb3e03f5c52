package com.miridex.app.billboard.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.miridex.app.bean.BaseObject;

import java.util.List;

/**
 * Response holding the user's own ranks under data.mine and a page of the board under data.content.
 */
public class BillBoardListObject extends BaseObject {

    @JSONField(name = "data")
    public Data data;

    public static class Data {

        @JSONField(name = "mine")
        public List<BillBoardObject> mine;

        @JSONField(name = "content")
        public List<BillBoardObject> content;
    }
}
