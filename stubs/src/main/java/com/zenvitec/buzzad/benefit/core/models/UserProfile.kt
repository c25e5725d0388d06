// Stand-in for the maker's ad-benefit service: the user's profile.
package com.zenvitec.buzzad.benefit.core.models

class UserProfile(val userId: String?, val gender: Gender?, val birthYear: Int) {
    enum class Gender { MALE, FEMALE }

    class Builder(profile: UserProfile?) {
        private var userId = profile?.userId
        private var gender = profile?.gender
        private var birthYear = profile?.birthYear ?: 0

        fun userId(userId: String) = apply { this.userId = userId }
        fun gender(gender: Gender?) = apply { gender?.let { this.gender = it } }
        fun birthYear(birthYear: Int) = apply { this.birthYear = birthYear }
        fun build() = UserProfile(userId, gender, birthYear)
    }
}
