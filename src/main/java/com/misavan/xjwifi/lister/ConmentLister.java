/*
 * Two static listener slots deliver a comment list and a comment-shop result made of a code and a
 * user id. Both start null, and assigning a slot replaces its previous listener.
 */
package com.misavan.xjwifi.lister;

import com.misavan.xjwifi.vo.CommentVO;

import java.util.List;

public class ConmentLister {

    public static CommentShop commentShop;

    public static GetComment getComment;

    public interface GetComment {
        void result(List<CommentVO> commentVOList);
    }

    public interface CommentShop {
        void result(int what, String userId);
    }

}
