package com.torsavio.testing

import org.junit.After

/** A test whose screens, built through [TestBackend.screen], are all destroyed when it ends. */
open class ScreenTest {
    @After
    fun closeScreens() = TestBackend.closeScreens()
}
