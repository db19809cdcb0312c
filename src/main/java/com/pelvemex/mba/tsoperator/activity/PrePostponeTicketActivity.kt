/*
 * A screen with only AppCompatActivity's default behaviour and no members.
 */
package com.pelvemex.mba.tsoperator.activity

import androidx.appcompat.app.AppCompatActivity

class PrePostponeTicketActivity : AppCompatActivity()
