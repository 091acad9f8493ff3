/*
 * Holds one public static slot per callback interface, so code that produces a result can call
 * whichever listener was last stored there. Each slot starts null and is replaced by plain
 * assignment. Only one listener per kind is reachable at a time, and callers must check for null
 * before invoking it.
 */
package com.misavan.xjwifi.lister;

import com.misavan.xjwifi.vo.AdPicVO;
import com.misavan.xjwifi.vo.nearby.City;

import java.util.List;
import java.util.Set;

public class CommonLister {

    public static NetworkLister networkLister;

    public static GetX9Camera getX9Camera;

    public static GetCityXml getCityXml;

    public static GetProxyAd getProxyAd;

    public static InitialSelectedTab initialSelectedTab;

    public interface NetworkLister {
        void result();
    }

    public interface GetX9Camera {
        void result(int what, String msg, String camera);
    }

    public interface GetCityXml {
        void result(int what, String msg, Set<City> citySet);
    }

    public interface GetProxyAd {
        void result(int what, String msg, List<AdPicVO> adVOS);
    }

    public interface InitialSelectedTab {
        void result(int index);
    }

}
