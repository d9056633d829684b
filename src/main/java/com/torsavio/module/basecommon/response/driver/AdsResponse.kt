package com.torsavio.module.basecommon.response.driver

/** The advertisements for the home screen. */
class AdsResponse(val adList: List<Ad>?) {
    /** One advertisement: its title and the page it opens. */
    class Ad(val title: String?, val linkUrl: String?)
}
