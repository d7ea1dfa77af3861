package com.example.vidly.ui.dashboard.video.tools
