// Stand-in for the Crashlytics kit of the crash-reporting service, which is not served here:
// a plain kit that reports nothing.
package com.crashlytics.android

class Crashlytics
