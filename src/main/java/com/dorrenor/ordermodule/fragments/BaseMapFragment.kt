/*
 * An open, empty Fragment subclass that other fragments can extend.
 */
package com.dorrenor.ordermodule.fragments

import androidx.fragment.app.Fragment

open class BaseMapFragment : Fragment()
