package com.dordato.ywshop
