/* Stand-in for the banner library (not served by the registry); written for this project from its callers. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
