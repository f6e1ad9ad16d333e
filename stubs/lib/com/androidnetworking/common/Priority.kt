// Replacement for Fast Android Networking (not served). See README.md.
package com.androidnetworking.common

enum class Priority {
    HIGH
}
