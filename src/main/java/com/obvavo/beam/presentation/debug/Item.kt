package com.obvavo.beam.presentation.debug

interface Item
