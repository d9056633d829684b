// Stand-in for the Tencent location search SDK: a reverse-geocoding answer.
package com.tencent.lbssearch.`object`.result

import com.tencent.lbssearch.httpresponse.BaseObject

class Geo2AddressResultObject(@JvmField val result: ReverseAddressResult) : BaseObject() {
    class ReverseAddressResult(@JvmField val address: String?)
}
