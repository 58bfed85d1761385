// Stand-in for XBanner (com.stx.xhb.androidx.entity.BaseBannerInfo): an item a banner shows.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
